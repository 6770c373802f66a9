/*
 * Enumerates three stream modes: none, real stream and record stream.
 */
package com.solvodor.zrt.p2p.impl;

public enum StreamMode {
	NOSTREAM, REALSTREAM, RECORDSTREAM;
}
