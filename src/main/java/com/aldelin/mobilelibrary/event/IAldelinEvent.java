package com.aldelin.mobilelibrary.event;

/**
 * 应用内事件的标记接口
 */
public interface IAldelinEvent {
}
