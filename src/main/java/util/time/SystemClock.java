/*
 * Clock backed by System.currentTimeMillis, with one instance created on the first getInstance
 * call and reused after that.
 */
package util.time;

public class SystemClock implements Clock {

    public static SystemClock instance;

    public static SystemClock getInstance() {
        if (instance == null) {
            instance = new SystemClock();
        }
        return instance;
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
