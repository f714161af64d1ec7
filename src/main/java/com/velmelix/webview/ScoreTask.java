package com.velmelix.webview;

/**
 * The scoring screens only declare a field of this type; nothing creates or calls one.
 */
public class ScoreTask {
}
