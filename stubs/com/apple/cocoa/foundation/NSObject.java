// Plain stand-in for the Mac UI bridge: the common base class.
package com.apple.cocoa.foundation;

public class NSObject {
}
