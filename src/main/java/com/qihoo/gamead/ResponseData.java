package com.qihoo.gamead;

// 返回结果数据
class ResponseData {

    // 返回的内容
    public byte[] data = null;

    // 错误码，-1 表示未设置
    public int status = -1;

    /**
     * Callers fill data and status after construction; status stays -1 until set.
     */
    public ResponseData() {
    }
}
