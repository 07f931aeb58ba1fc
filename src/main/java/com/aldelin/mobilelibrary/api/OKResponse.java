/*
 * Empty abstract base type with no members or behavior.
 */
package com.aldelin.mobilelibrary.api;

public abstract class OKResponse {
}
