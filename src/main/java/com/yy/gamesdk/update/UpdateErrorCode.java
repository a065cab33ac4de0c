/*
 * Outcome passed to UpdateListener after a version check; only ERROR means the check itself could
 * not be done.
 */
package com.yy.gamesdk.update;

public enum UpdateErrorCode {
    /** 已是最新版本 */
    NO_UPDATE,
    /** 用户选择下载新版本 */
    DOWNLOAD,
    /** 用户跳过了新版本 */
    SKIPPED,
    /** 无法检查版本 */
    ERROR
}
