/*
 * Reports any throwable that ends a thread using this handler through STReport, with the message
 * given at construction. Exceptions are passed along to STReport, while other throwables also
 * print their message and stack trace.
 */
package com.ZalviVik.Base;

public class STUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
  {
  private String Message = null;
  public void uncaughtException(Thread t, Throwable e)
    {
    if (e instanceof Exception)
      {
      STReport.Error(Message, (Exception)e);
      }
      else
      {
      STReport.Error(Message);
      System.out.println(e.getMessage());
      e.printStackTrace();
      }
    }
    
    public STUncaughtExceptionHandler(String NewMessage)
      {
      Message = NewMessage;
      }
  }
