package com.quaviria.app.pojo;

/**
 * Declares no methods; StatusFeed implements it, so it serves only as a shared type for feed
 * entries.
 */
public interface IFeed {

}
