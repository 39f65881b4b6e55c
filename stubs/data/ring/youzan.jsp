<!DOCTYPE html>
<html><head><meta charset="GBK"><meta name="viewport" content="width=device-width"><title>小店</title></head>
<body><h1>小店</h1><p>厨房好物小店（示例页面）。</p></body></html>
