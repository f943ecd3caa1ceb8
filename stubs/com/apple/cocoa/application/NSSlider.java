// Plain stand-in for the Mac UI bridge: a slider keeps its value.
package com.apple.cocoa.application;

public class NSSlider extends NSControl {
}
