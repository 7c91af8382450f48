package com.fendenia.marionnaudfrance.application;

import app.flags.LoginStateBus;

import k.b0.c.q_2;
import k.b0.d.k_2;
import k.v;

import n.e0;
import n.g0;

final class RequestErrorLogger extends k_2 implements q_2 {

   public static final RequestErrorLogger instance = new RequestErrorLogger();

   RequestErrorLogger() {
      // The 3 matches the three arguments that f receives.
      super(3);
   }

   public final void logRequestError(e0 request, g0 response, Throwable e) {
      LoginStateBus.INSTANCE.onRequestError(request, response, e);
   }

   @Override
   public Object f(Object request, Object response, Object error) {
      this.logRequestError((e0) request, (g0) response, (Throwable) error);
      return v.a;
   }
}
