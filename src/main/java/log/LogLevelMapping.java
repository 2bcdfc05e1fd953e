package log;

import integration.Integration;

/** Maps {@link Integration.Type} ordinals to switch cases. */
public final class LogLevelMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[Integration.Type.values().length];

    static {
        // Cases are numbered from 1, so any other Type value stays 0 and matches no case.
        $EnumSwitchMapping$0[Integration.Type.RX_KOTLIN.ordinal()] = 1;
    }
}
