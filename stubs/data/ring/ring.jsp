<!DOCTYPE html>
<html><head><meta charset="GBK"><meta name="viewport" content="width=device-width"><title>铃声</title></head>
<body><h1>铃声</h1><p>手机铃声（示例页面）。</p></body></html>
