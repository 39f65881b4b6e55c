(function(){var a=document.querySelectorAll('.ad');for(var i=0;i<a.length;i++){a[i].style.display='none';}})();
