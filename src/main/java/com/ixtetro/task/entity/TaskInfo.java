package com.ixtetro.task.entity;

/**
 * Task details returned through TaskCallback.
 */
public class TaskInfo {
}
