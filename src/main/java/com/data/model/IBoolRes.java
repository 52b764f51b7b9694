package com.data.model;

public interface IBoolRes {
  void run(boolean isOK, String msg);
}
