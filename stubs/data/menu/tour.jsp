<!DOCTYPE html>
<html><head><meta charset="GBK"><meta name="viewport" content="width=device-width"><title>旅游</title></head>
<body><h1>旅游</h1><p>旅游线路（示例页面）。</p></body></html>
