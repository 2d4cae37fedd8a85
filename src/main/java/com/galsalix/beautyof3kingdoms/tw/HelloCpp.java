package com.galsalix.beautyof3kingdoms.tw;

import org.cocos2dx.lib.Cocos2dxActivity;

/** The game's activity; the cocos2d-x engine activity does the work. */
public class HelloCpp extends Cocos2dxActivity {
}
