package com.data.model;

public interface IDataRes {
  void run(String data, String msg, int status);
}
