// Plain stand-in for the Mac UI bridge: an archive decoder, never used here to decode anything.
package com.apple.cocoa.foundation;

public class NSCoder {
}
