package com.youdao.note.exceptions;

/**
 * 标记接口: 实现它的异常是预料之中的失败 (如后台同步时没有网络), 不计入失败统计, 也不打印堆栈.
 */
public interface IYoudaoIgnoredException {
}
