/*
 * Holds a list of notes, with no accessors of its own.
 */
package com.belvarel.NanshaYinXiang.model;

import java.util.List;

public class NoteSummaryDetails {
	protected List<BaseNote> list;
}
