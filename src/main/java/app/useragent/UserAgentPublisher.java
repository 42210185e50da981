/*
 * Builds a user-agent string from Library entries. The Set given to the constructor is formatted
 * once and cached. getUserAgent appends the libraries reported by ExtraInfo, which are formatted
 * again on each call. createInstance takes the Library set from the e_2 argument's
 * e(Library.class) and uses the ExtraInfo singleton.
 */
package app.useragent;

import java.util.Iterator;
import java.util.Set;

import r5.c_2;
import r5.e_2;
import r5.r_2;

public class UserAgentPublisher implements UserAgent {
    private final String libraryVersions;
    private final ExtraInfo extraInfo;

    UserAgentPublisher(final Set libraries, final ExtraInfo extraInfo) {
        libraryVersions = describeLibraries(libraries);
        this.extraInfo = extraInfo;
    }

    public static c_2 component() {
        return c_2.c(UserAgent.class)
                .b(r_2.n(Library.class))
                .f(UserAgentPublisher::createInstance)
                .d();
    }

    private static UserAgent createInstance(final e_2 container) {
        // This packages up the needed dependencies and delegates
        // to the constructor of the class.
        return new UserAgentPublisher(
                container.e(Library.class), ExtraInfo.getInstance());
    }

    // Formats the libraries as "name/version" pairs separated by spaces.
    private static String describeLibraries(final Set libs) {
        final StringBuilder builder = new StringBuilder();
        for (final Iterator iterator = libs.iterator(); iterator.hasNext(); ) {
            // Order follows the Set's iterator. For example, libraries a 1.0 and b 2 give "a/1.0
            // b/2", and an empty set gives an empty string.
            final Library lib = (Library) iterator.next();
            builder.append(lib.getName());
            builder.append('/');
            builder.append(lib.getVersion());
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    @Override
    public String getUserAgent() {
        // Returning early avoids a trailing space when ExtraInfo has no libraries. Otherwise
        // "a/1.0" plus an extra library c 3 gives "a/1.0 c/3".
        if (extraInfo.libraries().isEmpty()) {
            return libraryVersions;
        }
        return libraryVersions + ' ' + describeLibraries(
                extraInfo.libraries());
    }
}
