/*
 * Stand-in for the MyID3 tag library (not served by any registry), with only the calls the app
 * makes. Reading and writing the ID3 tags is handed on to com.mpatric:mp3agic.
 */
package org.cmc.music.myid3;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.File;
import java.io.IOException;

import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;

public class MyID3 {
	/** The file's tags, or null when it has none. */
	public MusicMetadataSet read(File file) throws IOException {
		Mp3File mp3 = open(file);
		String title;
		if (mp3.hasId3v2Tag()) {
			title = mp3.getId3v2Tag().getTitle();
		} else if (mp3.hasId3v1Tag()) {
			title = mp3.getId3v1Tag().getTitle();
		} else {
			return null;
		}
		MusicMetadata metadata = MusicMetadata.createEmptyMetadata();
		metadata.setSongTitle(title);
		return new MusicMetadataSet(metadata);
	}

	/** Writes src's audio to dst, tagged with the title of values. */
	public void write(File src, File dst, MusicMetadataSet set, MusicMetadata values)
			throws IOException {
		Mp3File mp3 = open(src);
		ID3v2 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : new ID3v24Tag();
		tag.setTitle(values.getSongTitle());
		mp3.setId3v2Tag(tag);
		try {
			mp3.save(dst.getPath());
		} catch (NotSupportedException e) {
			throw new IOException(e);
		}
	}

	private static Mp3File open(File file) throws IOException {
		try {
			return new Mp3File(file);
		} catch (UnsupportedTagException | InvalidDataException e) {
			throw new IOException(e);
		}
	}
}
