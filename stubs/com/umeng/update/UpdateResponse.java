// Stand-in for the Umeng update SDK's answer; with no update server it never carries an update.
package com.umeng.update;

public class UpdateResponse {
}
