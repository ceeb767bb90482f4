package com.telrorix.seeker.wizard.dataHolder;

import com.telrorix.seeker.DiceProfile;
import com.telrorix.seeker.JobSeeker;

import java.io.Serializable;

/**
 * The data the resume wizard holds for a profile: its seeker, and the profile
 * named at the wizard's start.
 */
public class Profile implements Serializable {

    private JobSeeker seeker;
    private DiceProfile start;

    public Profile(JobSeeker seeker, DiceProfile start) {
        this.seeker = seeker;
        this.start = start;
    }

    public JobSeeker getSeeker() {
        return seeker;
    }

    public DiceProfile getStart() {
        return start;
    }
}
