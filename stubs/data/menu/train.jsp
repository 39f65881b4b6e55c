<!DOCTYPE html>
<html><head><meta charset="GBK"><meta name="viewport" content="width=device-width"><title>火车票</title></head>
<body><h1>火车票</h1><p>火车票查询（示例页面，由本地示例服务器提供）。</p></body></html>
