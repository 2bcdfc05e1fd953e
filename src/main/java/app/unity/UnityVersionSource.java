package app.unity;

/**
 * Provider for obtaining the Unity Editor version of the project.
 */
public interface UnityVersionSource {
    /**
     * Returns the Unity Editor version.
     *
     * @return Unity Editor version string or null
     */
    String getUnityVersion();
}
