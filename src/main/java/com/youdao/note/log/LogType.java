/*
 * Types of statistics log lines; addLog writes the constant's name into each line.
 */
package com.youdao.note.log;

/**
 * 统计日志的类型.
 */
public enum LogType {
    ACTION
}
