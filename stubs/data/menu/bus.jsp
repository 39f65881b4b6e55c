<!DOCTYPE html>
<html><head><meta charset="GBK"><meta name="viewport" content="width=device-width"><title>汽车票</title></head>
<body><h1>汽车票</h1><p>汽车票查询（示例页面）。</p></body></html>
