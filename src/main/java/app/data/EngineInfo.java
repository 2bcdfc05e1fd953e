/*
 * Data holder that adds a public label field to BaseData.
 */
package app.data;

public class EngineInfo extends BaseData
{
	public String label;

	public EngineInfo()
	{
		super();
	}
}
