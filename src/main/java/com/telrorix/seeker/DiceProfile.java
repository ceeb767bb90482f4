package com.telrorix.seeker;

import java.io.Serializable;

/**
 * A seeker's profile: the seeker's id and the profile's name.
 */
public class DiceProfile implements Serializable {

    private int seekerId;
    private String profileName;

    public DiceProfile(int seekerId, String profileName) {
        this.seekerId = seekerId;
        this.profileName = profileName;
    }

    /**
     * Writes a cleaned copy of the text into out: control characters other
     * than tab, line feed and carriage return become spaces; no text, nothing.
     */
    public static void sanitizeText(String text, StringBuffer out) {
        if (text == null)
            return;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isISOControl(c) && c != '\t' && c != '\n' && c != '\r')
                out.append(' ');
            else
                out.append(c);
        }
    }

    public int getSeekerId() {
        return seekerId;
    }

    public String getProfileName() {
        return (profileName == null) ? "" : profileName;
    }

    // the name shown for the profile (the resume wizard's start step)
    public String getDisplayProfileName() {
        return getProfileName();
    }
}
