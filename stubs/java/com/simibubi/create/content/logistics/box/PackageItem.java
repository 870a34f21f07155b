// Stand-in for Create's PackageItem: here only its address matching, where "*" stands for any text.
package com.simibubi.create.content.logistics.box;

import java.util.regex.Pattern;

public class PackageItem {
    /**
     * True when either address, read as a pattern with "*" wildcards, matches the other, ignoring
     * case ("A*" matches "Apple"). A blank address only matches a blank one.
     */
    public static boolean matchAddress(String boxAddress, String address) {
        if (boxAddress.isBlank() || address.isBlank()) {
            return boxAddress.isBlank() && address.isBlank();
        }
        return pattern(address).matcher(boxAddress).matches() || pattern(boxAddress).matcher(address).matches();
    }

    private static Pattern pattern(String address) {
        String[] parts = address.split("\\*", -1);
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            regex.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }
}
