/*
 * Stand-in for the MyID3 library's set of tags read from a file (not served by any registry):
 * merged holds what the file's tags say.
 */
package org.cmc.music.metadata;

public class MusicMetadataSet {
	public final MusicMetadata merged;

	public MusicMetadataSet(MusicMetadata merged) {
		this.merged = merged;
	}
}
