package com.d.a.a.a.task;

/**
 * Markup interface for reporter classes
 */
public interface Reporter {
}
