/*
 * Callback contract with one method that receives a non-null fid string.
 */
package app.cytetia;

import androidx.annotation.NonNull;

public interface FidChangeListener {
	public void onFidChanged(@NonNull String fid);
}
