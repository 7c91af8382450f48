/*
 * Kotlin three-argument function that forwards a request, its response and a throwable to
 * CerberusManager.logRequest; FendeniaApp passes the shared instance to ApiController.getOrCreate.
 */
package com.fendenia.marionnaudfrance.application;

import app.flags.CerberusManager;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import okhttp3.Request;
import okhttp3.Response;

final class RequestErrorLogger extends Lambda implements Function3 {

   public static final RequestErrorLogger instance = new RequestErrorLogger();

   RequestErrorLogger() {
      super(3);
   }

   public final void logRequestError(Request request, Response response, Throwable e) {
      CerberusManager.INSTANCE.logRequest(request, response, e);
   }

   @Override
   public Object invoke(Object request, Object response, Object error) {
      this.logRequestError((Request) request, (Response) response, (Throwable) error);
      return Unit.INSTANCE;
   }
}
