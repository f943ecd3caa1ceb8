// Plain stand-in for the Mac UI bridge: a button cell, as a matrix holds them.
package com.apple.cocoa.application;

public class NSButtonCell extends NSCell {
}
