package com.ixlerel.dev483454.app692244;

import android.os.Binder;

import java.lang.ref.WeakReference;

public class ServiceBinder<T> extends Binder { public final WeakReference<T> serviceRef; public ServiceBinder(T s){serviceRef=new WeakReference<>(s);} }
