package com.qihoo.gamead.res;

public class UIConstants {

}
