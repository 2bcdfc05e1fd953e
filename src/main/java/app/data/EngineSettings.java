/*
 * Mutable settings record extending BaseData; retryCount starts at zero and maxRetries defaults to
 * fifteen.
 */
package app.data;

public class EngineSettings extends BaseData
{
    public String  region;
    public String  language;
    public String  endpoint;
    public int     timeout;

    public String  apiKey;

    public String  token;

    public String  theme;

    public int retryCount = 0;
    public int maxRetries = 15;

    public EngineSettings()
    {
        super();
    }
}
