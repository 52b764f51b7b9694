package com.data.model;

import java.util.ArrayList;

public interface IDataListRes<T> {
  void run(ArrayList<T> data, String msg, int status);
}
