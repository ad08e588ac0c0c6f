/*
 * Stand-in for the MyID3 library's metadata (not served by any registry): only the song title,
 * which is all the app reads or writes. The tag work is done by com.mpatric:mp3agic in MyID3.
 */
package org.cmc.music.metadata;

public class MusicMetadata {
	private String songTitle;

	public static MusicMetadata createEmptyMetadata() {
		return new MusicMetadata();
	}

	public String getSongTitle() {
		return songTitle;
	}

	public void setSongTitle(String songTitle) {
		this.songTitle = songTitle;
	}
}
