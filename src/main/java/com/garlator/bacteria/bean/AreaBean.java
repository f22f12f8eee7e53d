package com.garlator.bacteria.bean;

/**
 * 区域（healthknowledge 只创建它，不读写成员）
 */
public class AreaBean {
}
