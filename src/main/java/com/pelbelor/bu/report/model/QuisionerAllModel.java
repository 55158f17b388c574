package com.pelbelor.bu.report.model;

/**
 * Item type of the legacy QuisionerModel and PerQuisionerModel; nothing reads its content.
 */
public class QuisionerAllModel {
}
