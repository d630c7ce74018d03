package com.cyrovia.md5.app.m3u8.event;

/** An m3u8 download has finished: the finished list reloads. */
public class DownloadCompleteEvent {
}
