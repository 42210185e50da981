/*
 * Produces c_2 descriptors for a named Library, either with a fixed version or with one computed
 * later by a VersionExtractor.
 */
package app.useragent;

import android.content.Context;

import r5.c_2;
import r5.e_2;
import r5.r_2;

public abstract class ComponentFactory {
    public static c_2 libraryComponent(
            final String libraryName,
            final String version) {
        return c_2.l(
                Library.create(libraryName, version),
                Library.class);
    }

    public static c_2 componentWithExtractor(
            final String libraryName,
            final VersionExtractor extractor) {
        return c_2.m(Library.class)
                .b(r_2.j(Context.class))
                .f(container -> createComponent(
                        libraryName, extractor, container))
                .d();
    }

    // The version is extracted from the Context provided by the container.
    private static Library createComponent(
            final String libraryName,
            final VersionExtractor extractor,
            final e_2 container) {
        // libraryName is captured by the lambda in componentWithExtractor and reused for each
        // Library that the lambda creates.
        return Library.create(
                libraryName,
                extractor.extract((Context) container.a(Context.class)));
    }

    /**
     * Receives the Context fetched from the container, typed as Object, and returns the version
     * string for Library.create.
     */
    public interface VersionExtractor {
        String extract(final Object context);
    }
}
