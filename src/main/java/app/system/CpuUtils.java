package app.system;

/**
 * 用于确定可用处理器数量的工具类
 */
public final class CpuUtils
{
    // 返回可用的 Java 虚拟机的处理器个数
    public static int getProcessorCount() {
        // Never less than one, but may change while the VM runs.
        return Runtime.getRuntime().availableProcessors();
    }
}
