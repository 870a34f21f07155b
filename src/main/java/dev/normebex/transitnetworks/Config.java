/*
 * Declares the mod's common configuration: boarding and unboarding ranges and distances, waiting
 * limits, tick timeouts, a movement threshold and a wait multiplier. Each value has a default and
 * an allowed range. Every value is defined on one shared builder in field order. The finished spec
 * is built last and registered as a common config by the mod's constructor.
 */
package dev.normebex.transitnetworks;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    /**
     * Shared by every field initializer below, so it must be declared first: static initializers
     * run in textual order, and each define call adds its entry to this builder.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Each defineInRange takes the key, the default, then the minimum and maximum; these integer
     * ranges start at 1 and use Integer.MAX_VALUE as the upper bound.
     */
    public static final ModConfigSpec.IntValue UNBOARDING_RANGE = BUILDER
            .comment("The range at which a mob will unboard a transit node")
            .defineInRange("unboardingRange", 4, 1, Integer.MAX_VALUE);

    public static final ModConfigSpec.IntValue BOARDING_RANGE = BUILDER
            .comment("The range at which a mob will board a transit node")
            .defineInRange("boardingRange", 4, 1, Integer.MAX_VALUE);

    public static final ModConfigSpec.IntValue MAX_WAITING_COLONISTS = BUILDER
            .comment("The maximum number of waiting colonists at a transit node")
            .defineInRange("maxWaitingColonists", 4, 1, Integer.MAX_VALUE);

    public static final ModConfigSpec.IntValue BOARDING_WAIT_TICKS = BUILDER
            .comment("The maximum number of ticks a colonist will wait to board a transit (default: 2400 = 2 minutes)")
            .defineInRange("boardingWaitTicks", 2400, 1, Integer.MAX_VALUE);

    public static final ModConfigSpec.IntValue MIN_TRANSIT_WAIT_TICKS = BUILDER
            .comment("The minimum number of ticks a colonist will wait while in transit before timing out (default: 1200 = 1 minute)")
            .defineInRange("minTransitWaitTicks", 1200, 1, Integer.MAX_VALUE);

    /**
     * Accepts values down to 0.1 blocks, while the unboarding distance below starts at 1.0.
     */
    public static final ModConfigSpec.DoubleValue BOARDING_DISTANCE = BUILDER
            .comment("The distance at which a colonist is considered to have reached a boarding node")
            .defineInRange("boardingDistance", 2.0, 0.1, 64.0);

    public static final ModConfigSpec.DoubleValue UNBOARDING_DISTANCE = BUILDER
            .comment("The distance at which a colonist is considered to have reached an unboarding node")
            .defineInRange("unboardingDistance", 2.0, 1.0, 64.0);

    /**
     * Its default is four times the default unboarding distance (8.0 versus 2.0); the spec checks
     * each value only against its own range.
     */
    public static final ModConfigSpec.DoubleValue MAX_UNBOARDING_DISTANCE = BUILDER
            .comment("The maximum distance at which a colonist is considered to have reached an unboarding node")
            .defineInRange("maxUnboardingDistance", 8.0, 1.0, 64.0);

    public static final ModConfigSpec.IntValue TRANSIT_WAIT_MULT = BUILDER
            .comment("Multiplier for the maximum transit wait time based on travel cost")
            .defineInRange("transitWaitMult", 5, 1, Integer.MAX_VALUE);

    public static final ModConfigSpec.IntValue TRANSIT_NO_MOVEMENT_TIMEOUT_TICKS = BUILDER
            .comment("Time in ticks with no movement before transit is considered failed (default: 300 = 15 seconds)")
            .defineInRange("transitNoMovementTimeoutTicks", 300, 1, Integer.MAX_VALUE);

    public static final ModConfigSpec.IntValue TRANSIT_NO_PROGRESS_TIMEOUT_TICKS = BUILDER
            .comment("Time in ticks with no progress towards destination before transit is considered failed (default: 600 = 30 seconds)")
            .defineInRange("transitNoProgressTimeoutTicks", 600, 1, Integer.MAX_VALUE);

    /**
     * A double measured in blocks, bounded to between 0.01 and 2.0.
     */
    public static final ModConfigSpec.DoubleValue TRANSIT_MOVEMENT_THRESHOLD = BUILDER
            .comment("Minimum distance moved to count as movement")
            .defineInRange("transitMovementThreshold", 0.8, 0.01, 2.0);

    /**
     * The only integer setting here whose minimum is 0 rather than 1.
     */
    public static final ModConfigSpec.IntValue FAILED_NODE_TIMEOUT_TICKS = BUILDER
            .comment("Time in ticks before a failed transit node can be retried (default: 6000 = 5 minutes)")
            .defineInRange("failedNodeTimeoutTicks", 6000, 0, Integer.MAX_VALUE);

    /**
     * Built after every define, so the spec holds all settings above; package-private and passed
     * to registerConfig by the mod class.
     */
    static final ModConfigSpec SPEC = BUILDER.build();
}
