package com.solrelio.wlaudiomanager;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
}
