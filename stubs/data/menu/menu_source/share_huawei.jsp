<!DOCTYPE html>
<html><head><meta charset="GBK"><meta name="viewport" content="width=device-width"><title>家常菜谱大全</title></head>
<body><h1>家常菜谱大全</h1><p>推荐给朋友的家常菜谱大全（示例页面）。</p></body></html>
