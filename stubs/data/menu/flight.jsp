<!DOCTYPE html>
<html><head><meta charset="GBK"><meta name="viewport" content="width=device-width"><title>机票</title></head>
<body><h1>机票</h1><p>机票查询（示例页面）。</p></body></html>
