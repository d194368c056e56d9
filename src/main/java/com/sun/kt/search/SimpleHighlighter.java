/*
 * Highlights search passages by wrapping them in tag strings passed to the constructor and
 * matching text in a second pair of tags. Context markers are always empty.
 */
package com.sun.kt.search;

import unnamed.TextUtils;

/**
 *An implementation of the PassageHighlighter that highlights
 *results in HTML Syntax.
 **/

public class SimpleHighlighter implements PassageHighlighter {

	String passageStartTag;
	String matchingEndTag;
	String matchingStartTag;
	String passageEndTag;

	public String startPassage() {
		return passageStartTag;
	}
	public String endPassage() {
		return passageEndTag;
	}
	public SimpleHighlighter(String passageStartTag,
		String passageEndTag, String matchingStartTag,
		String matchingEndTag) {
		this.passageStartTag = passageStartTag;
		this.passageEndTag = passageEndTag;
		this.matchingStartTag = matchingStartTag;
		this.matchingEndTag = matchingEndTag;
	}
	public String startContext() {
		return "";
	}
	/**
	 * The score is ignored. With xml set, the text is escaped by TextUtils before it is placed
	 * between the match tags; otherwise it is inserted raw.
	 */
	public StringBuffer highlightMatching(String text,
		int score, StringBuffer emit, boolean xml) {
		if (xml) {
			emit.append(matchingStartTag);
			TextUtils.appendHtmlEscaped(text, emit);
			emit.append(matchingEndTag);
		} else {
			emit.append(matchingStartTag + text + matchingEndTag);
		}
		return emit;
	}
	public String endContext() {
		return "";
	}

}
