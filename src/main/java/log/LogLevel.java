/*
 * Log levels from V to E, each with a bracketed symbol string and a numeric level that rises from
 * 0 to 4 in declaration order.
 */
package log;

public enum LogLevel {
    V(0, "[\ud83d\udcac]"),
    D(1, "[\u2139\ufe0f]"),
    I(2, "[\ud83d\udd2c]"),
    W(3, "[\u26a0\ufe0f]"),
    E(4, "[\u203c\ufe0f]");

    public final int level;
    public final String symbol;

    LogLevel(int level, String symbol) {
        this.level = level;
        this.symbol = symbol;
    }

    public final int getLevel() {
        return level;
    }

    public final String getSymbol() {
        return symbol;
    }
}
