/*
 * Converts an app.logger level to LogLevel, copying name and priority.
 */
@file:JvmName("LogLevelKt")

package com.pridalio.android.gamebase.toastlogger.data

import app.logger.LogLevel as AppLogLevel

fun AppLogLevel.toGbLogLevel(): LogLevel = LogLevel(this.name, this.priority)
