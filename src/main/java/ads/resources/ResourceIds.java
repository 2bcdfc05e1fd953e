/*
 * Holds fixed integer resource identifiers; one is assigned at declaration, the blank final one in
 * the static initializer.
 */
package ads.resources;

public final class ResourceIds
{
	public static final int status_bar_notification_info_overflow = 2131820958;

	static
	{
		com_kakao_talk_chooser_text = 2131820646;
	}


//=================================================================================================
//  kakao
//=================================================================================================

	public static final int com_kakao_talk_chooser_text;
}
