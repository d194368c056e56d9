/*
 * Feeds the text spans of selected dictionary hits to an Encoder, writes the encoded result to the
 * output and logs the bit count.
 */
package unnamed;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Writes the bigram section of a dictionary.
 */
public class DictionaryBigramWriter extends BaseWriter {


	protected static String signature = "NGNova v1.0 Dictionary: Bigram\n";

	protected static String magic = "BGMD";

	/** ctor */
	public DictionaryBigramWriter(int nlevels) {
		levels = nlevels;
	}

	protected void writeBigrams( BaseHit[] hits, char text[], int offsets[], DataOutput dvo ) throws java.io.IOException {

		Encoder encoder = new Encoder();

		for (int i = 0; i < offsets.length-1; i++) {
			BaseHit hit = hits[i];
			// Span i runs from offsets[i] to offsets[i+1] and is given the id i+1, so hits must
			// have at least offsets.length-1 entries.
			if (hit.docCount == 0 || hit.entryId != 0L)
				encoder.add(text, offsets[i], offsets[i + 1], i+1);
		}
		int bits = encoder.write(dvo);
		Logger.debug(magic, 10, "Bigram bits: " + bits);
	}

}
