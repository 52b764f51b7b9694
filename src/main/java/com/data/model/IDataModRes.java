package com.data.model;

public interface IDataModRes<T> {
  void run(T data, String msg, int status);
}
